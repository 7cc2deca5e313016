package com.pv.cp;

import android.util.Log;

/**
 * This class models an exception produced by the underlying NMC library. The
 * exception can optionally represent an error code returned from an NMC
 * function.
 * 
 */
public final class NmcException
		extends Exception
{
	/**
	 * The error code associated with this failure, 0 if none.
	 */
	int errorCode = 0;

	/**
	 * Default constructor.
	 */
	public NmcException()
	{
	}

	/**
	 * Constructor accepting a detail message.
	 * 
	 * @param detailMessage
	 *            The detail message for this exception.
	 */
	public NmcException(String detailMessage)
	{
		super(detailMessage);
	}

	/**
	 * Constructor accepting a detail message and a code representing a return
	 * value from the NMC layer.
	 * 
	 * @param detailMessage
	 *            The detail message for this exception.
	 * @param errorCode
	 *            The non-zero error code associated with this exception
	 */
	public NmcException(String detailMessage, int errorCode)
	{
		super(detailMessage);
		this.errorCode = errorCode;
		// toString() already includes the code's name here because errorCode was set on the line
		// before. Swapping those lines would log without it.
		Log.e("NMCException", toString());
		printStackTrace();
	}

	/**
	 * Constructor accepting a message and a parent exception.
	 * 
	 * @param detailMessage
	 *            The detail message for this exception.
	 * @param throwable
	 *            The parent exception that caused this exception.
	 */
	public NmcException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	/**
	 * Appends a symbolic name and a description only for a non-zero code. For example, code 3
	 * gives "com.pv.cp.NmcException: Search failed. CP_ERR_DEVICE_GONE: Specified device does not
	 * exist."
	 */
	@Override
	public final String toString()
	{
		String s = super.toString();

		// A zero code means there is no code, so the plain Throwable form is returned.
		if (errorCode != 0) {
			s += " ";
			// The name switch and the description switch below must list the same codes. A code
			// added to only one of them prints a name with "Unknown error." or a bare number with
			// a description.
			switch (errorCode) {
				case 0 :
					s += "CP_ERR_NO_ERROR";
					break;
				case 1 :
					s += "CP_ERR_INVALID_INDEX";
					break;
				case 2 :
					s += "CP_ERR_INVALID_PARAM";
					break;
				case 3 :
					s += "CP_ERR_DEVICE_GONE";
					break;
				case 4 :
					s += "CP_ERR_DEVICE_NOT_ACTIVATED";
					break;
				case 5 :
					s += "CP_ERR_INVALID_UPNP_DEVICE";
					break;
				case 6 :
					s += "CP_ERR_NO_RESPONSE";
					break;
				case 7 :
					s += "CP_ERR_BAD_RESPONSE";
					break;
				case 8 :
					s += "CP_ERR_OUT_OF_MEMORY";
					break;
				case 9 :
					s += "CP_ERR_NOT_FOUND";
					break;
				case 10 :
					s += "CP_ERR_BUFFER_TOO_SMALL";
					break;
				case 11 :
					s += "CP_ERR_POWER_DOWN";
					break;
				case 12 :
					s += "CP_ERR_DUPLICATE";
					break;
				case 13 :
					s += "CP_ERR_NOT_IMPLEMENTED";
					break;
				case 14 :
					s += "CP_ERR_FAILED";
					break;
				case 20 :
					s += "CP_ERR_USER_ABORTED";
					break;
				// From here on the codes describe responses from the remote device rather than
				// local failures, as their descriptions show.
				case 200 :
					s += "CP_ERR_HTTP_OK";
					break;
				case 402 :
					s += "CP_ERR_INVALID_ARGS_RESPONSE";
					break;
				case 412 :
					s += "CP_ERR_PRECONDITION_FAILED";
					break;
				case 500 :
					s += "CP_ERR_INTERNAL_ERROR";
					break;
				case 501 :
					s += "CP_ERR_ACTION_FAILED_RESPONSE";
					break;
				case 701 :
					s += "CP_ERR_TRANSITION_NOT_AVAILABLE";
					break;
				case 702 :
					s += "CP_ERR_INVALID_CURRENT_TAG_VALUE_RESPONSE";
					break;
				case 703 :
					s += "CP_ERR_INVALID_NEW_TAG_VALUE_RESPONSE";
					break;
				case 704 :
					s += "CP_ERR_REQUIRED_TAG_RESPONSE";
					break;
				case 705 :
					s += "CP_ERR_READ_ONLY_TAG_RESPONSE.";
					break;
				case 706 :
					s += "CP_ERR_PARAMETER_MISMATCH_RESPONSE";
					break;
				case 710 :
					s += "CP_ERR_SEEK_MODE_NOT_SUPPORTED";
					break;
				case 711 :
					s += "CP_ERR_RESTRICTED_OBJECT_RESPONSE";
					break;
				case 712 :
					s += "CP_ERR_BAD_METADATA_RESPONSE.";
					break;
				case 713 :
					s += "CP_ERR_RESTRICTED_PARENT_RESPONSE";
					break;
				case 714 :
					s += "CP_ERR_ILLEGAL_MIME_TYPE";
					break;
				case 801 :
					s += "CP_ERR_ACCESS_DENIED";
					break;
				default :
					// An unlisted code prints as its decimal value, so 999 gives "999: Unknown
					// error."
					s += Integer.toString(errorCode);
					break;
			}
			s += ": ";
			// Codes 3 and 5 share the same description, so only the name tells them apart.
			switch (errorCode) {
				case 0 :
					s += "Call succeeded.";
					break;
				case 1 :
					s += "Target index does not exist.";
					break;
				case 2 :
					s += "Parameter missing or invalid.";
					break;
				case 3 :
					s += "Specified device does not exist.";
					break;
				case 4 :
					s += "Known device that is currently not accessible.";
					break;
				case 5 :
					s += "Specified device does not exist.";
					break;
				case 6 :
					s += "Failed to connect to device.";
					break;
				case 7 :
					s += "Invalid response from device.";
					break;
				case 8 :
					s += "Out of memory.";
					break;
				case 9 :
					s += "Query led to no result.";
					break;
				case 10 :
					s += "Result does not fit into provided buffer.";
					break;
				case 11 :
					s += "System is being shutdown function aborted.";
					break;
				case 12 :
					s += "Target already exists.";
					break;
				case 13 :
					s += "Function / service not implemented.";
					break;
				case 14 :
					s += "Local function failed for unknown reason.";
					break;
				case 20 :
					s += "User aborted operation.";
					break;
				case 200 :
					s += "HTTP request succeeded.";
					break;
				case 402 :
					s += "SOAP request with invalid arguments.";
					break;
				case 412 :
					s += "State does not allow this type of request.";
					break;
				case 500 :
					s += "Unknown internal device error.";
					break;
				case 501 :
					s += "Action failed for unknown reason.";
					break;
				case 701 :
					s += "State does not allow requested action.";
					break;
				case 702 :
					s += "Update of object failed due to invalid supplied current value.";
					break;
				case 703 :
					s += "Update of object failed due to invalid new value.";
					break;
				case 704 :
					s += "Missing parameter.";
					break;
				case 705 :
					s += "Property is read-only.";
					break;
				case 706 :
					s += "Parameters do not match.";
					break;
				case 710 :
					s += "Device does not support requested seek mode.";
					break;
				case 711 :
					s += "Object is read-only.";
					break;
				case 712 :
					s += "Wrong metadata for object.";
					break;
				case 713 :
					s += "Parent directory of object is read-only.";
					break;
				case 714 :
					s += "MIME type not supported.";
					break;
				case 801 :
					s += "No permission to access server/service.";
					break;
				default :
					s += "Unknown error.";
					break;
			}
		}
		return s;
	}

	/**
	 * Retrieves the error code associated with this exception, zero if none
	 * exists.
	 * 
	 * @return The error code associated with this exception, zero if none
	 *         exists.
	 */
	public final int getErrorCode()
	{
		// Zero for exceptions built without a code, including those that wrap another Throwable.
		return errorCode;
	}
}
