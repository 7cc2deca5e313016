/*
 * Holds a static table from TransferState ordinal to a case number from 1 to 8, filled once when
 * the class loads.
 */
package com.pv.twonkyvideo.app;

import com.pv.twonkyvideo.twonky.TransferState;

// Maps each transfer state to the case number used when switching over it.
final class TransferStateMapping {
	/**
	 * Sized by the number of enum constants so that every ordinal has a slot. A slot left unset
	 * holds 0, which matches none of the numbers 1 to 8.
	 */
	static final int[] transferStateCases = new int[TransferState.values().length];

	static {
		// Each entry has its own try, so a constant missing at run time raises NoSuchFieldError
		// for that entry only and the others still fill. For example, the slot at TRANSFER_ERROR's
		// ordinal holds 4.
		try {
			transferStateCases[TransferState.TRANSFER_STARTED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			transferStateCases[TransferState.TRANSFER_PROGRESS.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			transferStateCases[TransferState.TRANSFER_COMPLETE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			transferStateCases[TransferState.TRANSFER_ERROR.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			transferStateCases[TransferState.TRANSFER_OUT_OF_MEMORY.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			transferStateCases[TransferState.TRANSFER_UPLOAD_NOT_SUPPORTED.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			transferStateCases[TransferState.TRANSFER_CANCELLED.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			transferStateCases[TransferState.TRANSFER_QUEUE_ERROR.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
	}
}
