package sequences;

/**
 * Base of SequenceCollectionsKt.
 */
class SequenceListHelpers {
}
