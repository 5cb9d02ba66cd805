package co.fenvatra.model

/** The outcome of a validation. [errors] is empty for a [VALID] result. */
data class ValidationResult(val errors: List<String> = emptyList()) {
    val isValid: Boolean get() = errors.isEmpty()

    companion object {
        // Shared error-free instance; data-class equality makes any result with no errors equal
        // it.
        val VALID: ValidationResult = ValidationResult()
    }
}
