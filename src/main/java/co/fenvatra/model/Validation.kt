/*
 * Checks content states against per-type rules, and checks stream keys and metric snapshots,
 * collecting every failure as a message string in a ValidationResult instead of stopping at the
 * first one. validate picks the type-specific helper. validateStreamKey and validateMetric both
 * pass their keys through keyErrors, so metric keys follow the same length and character limits as
 * stream keys. The object holds no mutable state.
 */
package co.fenvatra.model

/**
 * Validates the per-template fields of a [ContentState] given the (per-stream) `type`, as well as
 * stream keys and metric updates.
 */
object Validation {

    fun validate(state: ContentState, resolvedType: ActivityType?): ValidationResult {
        val e = mutableListOf<String>()

        if (state.title.isNullOrBlank()) e += "title is required"

        // With no resolved type, every per-type check is skipped, so the result holds at most the
        // title and type errors.
        if (resolvedType == null) {
            e += "type is required on the first update of a stream"
        } else {
            when (resolvedType) {
                ActivityType.ALERT -> {
                    if (state.message.isNullOrBlank()) e += "message is required for type=alert"
                }
                ActivityType.METRICS, ActivityType.STATS -> e += metricErrors(state)
                ActivityType.TIMER -> {
                    val duration = state.durationSeconds
                    // A null duration passes; only an explicit zero or negative value is reported.
                    if (duration != null && duration <= 0) {
                        e += "duration_seconds must be greater than 0"
                    }
                }
                ActivityType.SEGMENTED_PROGRESS -> e += segmentErrors(state)
                ActivityType.PROGRESS -> e += progressErrors(state)
            }
        }

        return ValidationResult(e)
    }

    private fun metricErrors(state: ContentState): List<String> {
        val e = mutableListOf<String>()
        if (state.metrics.isEmpty()) e += "metrics must contain at least one entry"
        if (state.metrics.size > ContentState.MAX_METRICS) e += "metrics must contain at most 8 entries"
        // Each entry is checked on its own and reported with its index, so one metric with a blank
        // label and an over-long value adds two errors.
        state.metrics.forEachIndexed { i, m ->
            if (m.label.isBlank()) e += "metrics[$i].label must not be empty"
            if (m.value.isBlank()) e += "metrics[$i].value must not be empty"
            if (m.value.length > MAX_METRIC_VALUE_LENGTH) {
                e += "metrics[$i].value must be at most $MAX_METRIC_VALUE_LENGTH characters"
            }
        }
        return e
    }

    private fun segmentErrors(state: ContentState): List<String> {
        val e = mutableListOf<String>()
        val total = state.numberOfSteps
        if (total == null) {
            e += "number_of_steps is required for type=segmented_progress"
        } else if (total < 1) {
            e += "number_of_steps must be at least 1"
        }
        // current_step is optional. With number_of_steps 3, current 0 and 3 pass and 4 fails. When
        // the total is null, the upper bound is skipped and only the missing-total error appears.
        val current = state.currentStep
        if (current != null) {
            if (current < 0) e += "current_step must not be negative"
            if (total != null && current > total) e += "current_step must be less than or equal to number_of_steps"
        }
        return e
    }

    /** A percentage (0–100) takes precedence; otherwise value and upper_limit must be given together. */
    private fun progressErrors(state: ContentState): List<String> {
        val e = mutableListOf<String>()
        // When percentage is set, value and upper_limit are ignored: percentage 50 with value 5
        // and no upper_limit passes. Without a percentage, value 5 alone yields one error.
        if (state.percentage != null) {
            if (state.percentage < 0 || state.percentage > 100) e += "percentage must be between 0 and 100"
        } else if (state.value != null || state.upperLimit != null) {
            if (state.value == null) e += "value is required when upper_limit is provided"
            if (state.upperLimit == null) e += "upper_limit is required when value is provided"
            else if (state.upperLimit <= 0) e += "upper_limit must be greater than 0"
        }
        return e
    }

    /** Maximum length of a metric value. */
    const val MAX_METRIC_VALUE_LENGTH = 64

    /** Maximum length of a stream or metric key. */
    const val MAX_STREAM_KEY_LENGTH = 255

    private val STREAM_KEY_PATTERN = Regex("^[A-Za-z0-9_-]+$")

    /**
     * Enforces the stream key contract: non-empty, ≤ 255 chars, characters limited to
     * `[A-Za-z0-9_-]` (no dots, spaces or other symbols).
     */
    fun validateStreamKey(streamKey: String): ValidationResult = ValidationResult(keyErrors(streamKey, "stream_key"))

    /** Validates a metric update or removal. */
    fun validateMetric(snapshot: MetricSnapshot): ValidationResult {
        val e = mutableListOf<String>()
        e += keyErrors(snapshot.metricKey, "metric_key")
        // A removal checks only the key; the value rules apply to updates.
        if (!snapshot.removed) {
            if (snapshot.numberValue == null && snapshot.rawValue.isNullOrBlank()) {
                e += "value is required"
            }
            // Only rawValue is measured; a numeric value with a null rawValue counts as length 0.
            if ((snapshot.rawValue?.length ?: 0) > MAX_METRIC_VALUE_LENGTH) {
                e += "value must be at most $MAX_METRIC_VALUE_LENGTH characters"
            }
        }
        return ValidationResult(e)
    }

    private fun keyErrors(key: String, field: String): List<String> {
        val e = mutableListOf<String>()
        if (key.isEmpty()) e += "$field must not be empty"
        if (key.length > MAX_STREAM_KEY_LENGTH) {
            e += "$field must be at most $MAX_STREAM_KEY_LENGTH characters"
        }
        // The pattern check is skipped for an empty key so that key reports only the empty error.
        // A 300-character key of allowed characters yields only the length error.
        if (key.isNotEmpty() && !STREAM_KEY_PATTERN.matches(key)) {
            e += "$field may only contain letters, numbers, underscores and hyphens"
        }
        return e
    }
}
