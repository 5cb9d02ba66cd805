@file:JvmName("RenderPlannerKt")

package co.fenvatra.model

/** "342 kcal" style display of a metric. */
fun ActivityMetric.display(): String = listOfNotNull(value, unit).joinToString(" ")
