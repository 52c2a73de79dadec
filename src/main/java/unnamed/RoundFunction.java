package unnamed;

/** One round of mixing over a shared state. */
public interface RoundFunction {
    void mix(byte[] key, byte[] value);
}
