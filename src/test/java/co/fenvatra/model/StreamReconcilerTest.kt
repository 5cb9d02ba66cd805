package co.fenvatra.model

import org.junit.Assert.assertEquals
import org.junit.Test

class StreamReconcilerTest {

    @Test
    fun staleAndDuplicateVersionsAreDropped() {
        val reconciler = StreamReconciler()
        assertEquals(ReconcileResult(ReconcileDecision.APPLY), reconciler.accept("a", 2))
        assertEquals(ReconcileResult(ReconcileDecision.DROP_DUPLICATE), reconciler.accept("a", 2))
        assertEquals(ReconcileResult(ReconcileDecision.DROP_STALE), reconciler.accept("a", 1))
        assertEquals(ReconcileResult(ReconcileDecision.APPLY), reconciler.accept("a", 3))
        reconciler.end("a")
        assertEquals(ReconcileResult(ReconcileDecision.APPLY), reconciler.accept("a", 1))
    }

    @Test
    fun theFifthStreamEvictsTheLeastRecentlyUpdated() {
        val reconciler = StreamReconciler()
        listOf("a", "b", "c", "d").forEach { reconciler.accept(it, 1) }
        reconciler.accept("a", 2)
        assertEquals(ReconcileResult(ReconcileDecision.APPLY, evicted = "b"), reconciler.accept("e", 1))
        assertEquals(listOf("c", "d", "a", "e"), reconciler.activeKeys)
    }
}
