package sequences;

/**
 * Base of SequencesKt.
 */
class SequenceHelpers {
}
