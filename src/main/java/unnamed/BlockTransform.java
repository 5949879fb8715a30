package unnamed;

/**
 * One in-place step over a shared CipherState.
 */
interface BlockTransform {
    void permute(byte[] input, byte[] output);
}
