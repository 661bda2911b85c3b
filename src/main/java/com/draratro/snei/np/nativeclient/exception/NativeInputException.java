/*
 * Carries the per-field rejections of a BAD_REQUEST answer. The exception is always built with the
 * BAD_REQUEST spec, a caller adds one FieldError per rejected field through addFieldError, and
 * readers get them back in insertion order as a read-only view.
 */
package com.draratro.snei.np.nativeclient.exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * BAD_REQUEST with the list of rejected input fields.
 */
public class NativeInputException extends NativeServerException {

	private static final long serialVersionUID = 1L;

	/**
	 * One rejected field and why.
	 */
	public static class FieldError {
		private final InputFieldId fieldId;
		private final InputErrorReason reason;

		FieldError(InputFieldId fieldId, InputErrorReason reason) {
			this.fieldId = fieldId;
			this.reason = reason;
		}

		public InputFieldId getFieldId() {
			return fieldId;
		}

		public InputErrorReason getReason() {
			return reason;
		}
	}

	/**
	 * Starts empty; duplicates are kept, so one field can appear more than once, with the same or
	 * different reasons.
	 */
	private final List<FieldError> fieldErrors = new ArrayList<FieldError>();

	public NativeInputException() {
		super(NativeServerSpec.BAD_REQUEST);
	}

	public void addFieldError(InputFieldId fieldId, InputErrorReason reason) {
		fieldErrors.add(new FieldError(fieldId, reason));
	}

	public List<FieldError> getFieldErrors() {
		// The view is live: errors added after this call show up in it, but callers cannot change
		// the list through it.
		return Collections.unmodifiableList(fieldErrors);
	}
}
