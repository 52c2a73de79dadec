/*
 * Checks, by reflection over the public int fields of ag, that CipherRound and BitwiseMixer each
 * treat every bit position of those fields on its own. A seeded random start is mixed once as
 * whole words, then once for each of the 32 bits with every field masked down to that bit. The
 * per-bit results, each kept only at its own bit, are ORed together and must equal the whole-word
 * result field by field, and the whole-word mix must change the start.
 */
package com.velsalia.accabuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.ads.ag;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;

import unnamed.BitwiseMixer;
import unnamed.CipherRound;
import unnamed.RoundFunction;

/**
 * Each mixer updates the words of its ag, and every bit position is computed on its own:
 * the mix of full words equals the mixes of each bit position taken alone.
 */
public class MixerTest {

	/**
	 * The order getFields returns is not fixed, but words and state both index this one array, so
	 * each value stays paired with its field.
	 */
	private static final Field[] WORDS = ag.class.getFields();

	private interface MixerFactory {
		RoundFunction on(ag state);
	}

	private static int[] words(ag state) throws Exception {
		int[] values = new int[WORDS.length];
		for (int i = 0; i < WORDS.length; i++)
			values[i] = WORDS[i].getInt(state);
		return values;
	}

	/**
	 * A mask of -1 keeps whole words; 1 << bit keeps one bit, e.g. bit 3 turns 0b1011 into 0b1000.
	 */
	private static ag state(int[] values, int mask) throws Exception {
		ag state = new ag();
		for (int i = 0; i < WORDS.length; i++)
			WORDS[i].setInt(state, values[i] & mask);
		return state;
	}

	private static void checkBitPositionsAreIndependent(MixerFactory mixer) throws Exception {
		int[] start = new int[WORDS.length];
		// The fixed seed 17 gives the same start words, and so the same failures, on every run.
		Random random = new Random(17);
		for (int i = 0; i < start.length; i++)
			start[i] = random.nextInt();

		ag full = state(start, -1);
		mixer.on(full).mix(null, null);
		int[] mixed = words(full);
		// Without this check, a mixer that changed nothing would pass the per-bit comparison.
		assertNotEquals(java.util.Arrays.toString(start), java.util.Arrays.toString(mixed));

		int[] fromBits = new int[WORDS.length];
		for (int bit = 0; bit < 32; bit++) {
			ag alone = state(start, 1 << bit);
			mixer.on(alone).mix(new byte[0], new byte[0]);
			int[] bitMixed = words(alone);
			for (int i = 0; i < WORDS.length; i++)
				fromBits[i] |= bitMixed[i] & (1 << bit);
		}
		for (int i = 0; i < WORDS.length; i++)
			assertEquals(WORDS[i].getName(), mixed[i], fromBits[i]);
	}

	@Test
	public void cipherRoundComputesEachBitPositionOnItsOwn() throws Exception {
		checkBitPositionsAreIndependent(state -> new CipherRound(state, (byte) 0));
	}

	@Test
	public void bitwiseMixerComputesEachBitPositionOnItsOwn() throws Exception {
		checkBitPositionsAreIndependent(state -> new BitwiseMixer(state, (byte) 0));
	}
}
