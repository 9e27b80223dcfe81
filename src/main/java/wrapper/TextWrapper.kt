package wrapper

/** Marks a helper that wraps text input and its parts. */
interface TextWrapper
