package com.pv.nmc;

import java.util.LinkedList;

/**
* Constants and static methods used by the NMC SDK.
*/
public class tm_nmc_common_j {

    // Return Codes.
    /** Operation succeeded.*/
    public static final int CP_ERR_NO_ERROR = 0;
    /** Target index does not exist.*/
    public static final int CP_ERR_INVALID_INDEX = 1;
    /** Parameter missing or invalid.*/
    public static final int CP_ERR_INVALID_PARAM = 2; 
    /** Specified device does not exist.*/
    public static final int CP_ERR_DEVICE_GONE = 3; 
    /** Known device that is currently not accessible.*/
    public static final int CP_ERR_DEVICE_NOT_ACTIVATED = 4; 
    /** Specified device does not exist.*/
    public static final int CP_ERR_INVALID_UPNP_DEVICE = 5; 
    /** Failed to connect to device.*/
    public static final int CP_ERR_NO_RESPONSE = 6; 
    /** Invalid response from device.*/
    public static final int CP_ERR_BAD_RESPONSE = 7; 
    /** Out of memory.*/
    public static final int CP_ERR_OUT_OF_MEMORY = 8;
    /** Query led to no result.*/
    public static final int CP_ERR_NOT_FOUND = 9; 
    /** Result does not fit into provided buffer.*/
    public static final int CP_ERR_BUFFER_TOO_SMALL = 10; 
    /** System is being shutdown function aborted.*/
    public static final int CP_ERR_POWER_DOWN = 11; 
    /** Target already exists.*/
    public static final int CP_ERR_DUPLICATE = 12; 
    /** Function / service not implemented.*/
    public static final int CP_ERR_NOT_IMPLEMENTED = 13; 
    /** Local function failed for unknown reason.*/
    public static final int CP_ERR_FAILED = 14; 
    /** User aborted operation.*/
    public static final int CP_ERR_USER_ABORTED = 20; 
    /**
     * This code has no description of its own, so castBoolReturn prints only its name.
     */
    public static final int CP_ERR_REJECTED_BROKEN_ACTION = 21;
    /** HTTP request succeeded.*/
    public static final int CP_ERR_HTTP_OK = 200;
    /** SOAP request with invalid arguments.*/
    public static final int CP_ERR_INVALID_ARGS_RESPONSE = 402;
    /** State does not allow this type of request.*/
    public static final int CP_ERR_PRECONDITION_FAILED = 412;
    /** Unknown internal device error.*/
    public static final int CP_ERR_INTERNAL_ERROR = 500;
    /** Action failed for unknown reason.*/
    public static final int CP_ERR_ACTION_FAILED_RESPONSE = 501;
    /** Action not implemented.*/
    public static final int CP_ERR_ACTION_NOT_IMPLEMENTED = 602;
    /** State does not allow requested action.*/
    public static final int CP_ERR_TRANSITION_NOT_AVAILABLE = 701;
    /** Server does not find specified object.*/
    public static final int CP_ERR_NO_SUCH_OBJECT = 701;
    /** Update of object failed due to invalid supplied current value.*/
    public static final int CP_ERR_INVALID_CURRENT_TAG_VALUE_RESPONSE = 702;
    /** Update of object failed due to invalid new value.*/
    public static final int CP_ERR_INVALID_NEW_TAG_VALUE_RESPONSE = 703;
    /** Missing parameter.*/
    public static final int CP_ERR_REQUIRED_TAG_RESPONSE = 704;
    /** Property is read-only.*/
    public static final int CP_ERR_READ_ONLY_TAG_RESPONSE = 705;
    /** Parameters do not match.*/
    public static final int CP_ERR_PARAMETER_MISMATCH_RESPONSE = 706;
    /** Device does not support requested seek mode.*/
    public static final int CP_ERR_SEEK_MODE_NOT_SUPPORTED = 710;
    /** Server does not find specified container.*/
    public static final int CP_ERR_NO_SUCH_CONTAINER = 710;
    /** Object is read-only.*/
    public static final int CP_ERR_RESTRICTED_OBJECT_RESPONSE = 711;
    /** Cannot seek to requested track or position (DMR response).*/
    public static final int CP_ERR_ILLEGAL_SEEK_TARGET = 711;
    /** Wrong metadata for object.*/
    public static final int CP_ERR_BAD_METADATA_RESPONSE = 712;
    /** Parent directory of object is read-only.*/
    public static final int CP_ERR_RESTRICTED_PARENT_RESPONSE = 713;
    /** MIME type not supported.*/
    public static final int CP_ERR_ILLEGAL_MIME_TYPE = 714;
    /** Play speed not supported.*/
    public static final int CP_ERR_UNSUPPORTED_PLAY_SPEED = 717;
    /** InstanceID not supported.*/
    public static final int CP_ERR_INVALID_INSTANCEID = 718;
    /** Access denied to server/service.*/
    public static final int CP_ERR_ACCESS_DENIED = 801;

    /** Load Type bitmask: metadata. */
    public static final int NMC_LOAD_TYPE_METADATA = 1;
    /** Load Type bitmask: device description. */
    public static final int NMC_LOAD_TYPE_DEVDESCR = 2;
    /** Load Type bitmask: properties. */
    public static final int NMC_LOAD_TYPE_PROPERTIES = 4;

    /** NMC file format. */
    public static final int FILE_FORMAT_WPL = 0;

    /** List of registered state listeners. */
    private static LinkedList stateListeners = new LinkedList();

    /**
     * Parses a return code from an operation to see if it succeeded.
     * Catches errors and prints an appropriate message to STDERR.
     * @param returnCode the return code of the operation to see if it succeeded
     * @return true if the operation succeeded
     */ 
    public static boolean castBoolReturn(int returnCode) {
        // Only CP_ERR_NO_ERROR yields true. Every other value, listed or not, writes exactly one
        // line to STDERR. CP_ERR_HTTP_OK (200) is printed too and yields false, because only 0
        // counts.
        switch (returnCode) {
            // Success prints nothing.
            case CP_ERR_NO_ERROR:
                break;
            case CP_ERR_INVALID_INDEX:
                System.err.println("CP_ERR_INVALID_INDEX: Target index does not exist.");
                break;
            case CP_ERR_INVALID_PARAM:
                System.err.println("CP_ERR_INVALID_PARAM: Parameter missing or invalid.");
                break;
            case CP_ERR_DEVICE_GONE:
                System.err.println("CP_ERR_DEVICE_GONE: Specified device does not exist.");
                break;
            case CP_ERR_DEVICE_NOT_ACTIVATED:
                System.err.println("CP_ERR_DEVICE_NOT_ACTIVATED: Known device that is currently" +
                    " not accessible.");
                break;
            case CP_ERR_INVALID_UPNP_DEVICE:
                System.err.println("CP_ERR_INVALID_UPNP_DEVICE: Specified device does not exist.");
                break;
            case CP_ERR_NO_RESPONSE:
                System.err.println("CP_ERR_NO_RESPONSE: Failed to connect to device.");
                break;
            case CP_ERR_BAD_RESPONSE:
                System.err.println("CP_ERR_BAD_RESPONSE: Invalid response from device.");
                break;
            case CP_ERR_OUT_OF_MEMORY:
                System.err.println("CP_ERR_OUT_OF_MEMORY: Out of memory.");
                break;
            case CP_ERR_NOT_FOUND:
                System.err.println("CP_ERR_NOT_FOUND: Query led to no result.");
                break;
            case CP_ERR_BUFFER_TOO_SMALL:
                System.err.println("CP_ERR_BUFFER_TOO_SMALL: Result does not fit into provided " +
                    "buffer.");
                break;
            case CP_ERR_POWER_DOWN:
                System.err.println("CP_ERR_POWER_DOWN: System is being shutdown function aborted.");
                break;
            case CP_ERR_DUPLICATE:
                System.err.println("CP_ERR_DUPLICATE: Target already exists.");
                break;
            case CP_ERR_NOT_IMPLEMENTED:
                System.err.println("CP_ERR_NOT_IMPLEMENTED: Function / service not implemented.");
                break;
            case CP_ERR_FAILED:
                System.err.println("CP_ERR_FAILED: Local function failed for unknown reason.");
                break;
            case CP_ERR_USER_ABORTED:
                System.err.println("CP_ERR_USER_ABORTED: User aborted operation.");
                break;
            case CP_ERR_REJECTED_BROKEN_ACTION:
                System.err.println("CP_ERR_REJECTED_BROKEN_ACTION");
                break;
            case CP_ERR_HTTP_OK:
                System.err.println("CP_ERR_HTTP_OK: HTTP request succeeded.");
                break;
            case CP_ERR_INVALID_ARGS_RESPONSE:
                System.err.println("CP_ERR_INVALID_ARGS_RESPONSE: SOAP request with invalid " +
                    "arguments.");
                break;
            case CP_ERR_PRECONDITION_FAILED:
                System.err.println("CP_ERR_PRECONDITION_FAILED: State does not allow this type of " +
                    "request.");
                break;
            case CP_ERR_INTERNAL_ERROR:
                System.err.println("CP_ERR_INTERNAL_ERROR: Unknown internal device error.");
                break;
            case CP_ERR_ACTION_FAILED_RESPONSE:
                System.err.println("CP_ERR_ACTION_FAILED_RESPONSE: Action failed for unknown " +
                    "reason.");
                break;
            case CP_ERR_ACTION_NOT_IMPLEMENTED:
                System.err.println("CP_ERR_ACTION_NOT_IMPLEMENTED: Action not implemented.");
                break;
            // CP_ERR_TRANSITION_NOT_AVAILABLE and CP_ERR_NO_SUCH_OBJECT are both 701. Java rejects
            // two case labels with the same value, so this one label covers both and the message
            // names both.
            case CP_ERR_TRANSITION_NOT_AVAILABLE:
                System.err.println("CP_ERR_TRANSITION_NOT_AVAILABLE or CP_ERR_NO_SUCH_OBJECT: " +
                    "State does not allow requested action, or server does not find specified " +
                    "object.");
                break;
            case CP_ERR_INVALID_CURRENT_TAG_VALUE_RESPONSE:
                System.err.println("CP_ERR_INVALID_CURRENT_TAG_VALUE_RESPONSE: Update of object " +
                    "failed due to invalid supplied current value.");
                break;
            case CP_ERR_INVALID_NEW_TAG_VALUE_RESPONSE:
                System.err.println("CP_ERR_INVALID_NEW_TAG_VALUE_RESPONSE: Update of object " +
                    "failed due to invalid new value.");
                break;
            case CP_ERR_REQUIRED_TAG_RESPONSE:
                System.err.println("CP_ERR_REQUIRED_TAG_RESPONSE: Missing parameter.");
                break;
            case CP_ERR_READ_ONLY_TAG_RESPONSE:
                System.err.println("CP_ERR_READ_ONLY_TAG_RESPONSE: Property is read-only.");
                break;
            case CP_ERR_PARAMETER_MISMATCH_RESPONSE:
                System.err.println("CP_ERR_PARAMETER_MISMATCH_RESPONSE: Parameters do not match.");
                break;
            // Note: CP_ERR_SEEK_MODE_NOT_SUPPORTED and CP_ERR_NO_SUCH_CONTAINER are the same.
            case CP_ERR_NO_SUCH_CONTAINER:
                System.err.println("CP_ERR_SEEK_MODE_NOT_SUPPORTED or CP_ERR_NO_SUCH_CONTAINER: " +
                    "Device does not support requested seek mode, or server does not find " +
                    "specified container.");
                break;
            // Note: CP_ERR_ILLEGAL_SEEK_TARGET and CP_ERR_RESTRICTED_OBJECT_RESPONSE are the same.
            case CP_ERR_RESTRICTED_OBJECT_RESPONSE:
                System.err.println("CP_ERR_RESTRICTED_OBJECT_RESPONSE or CP_ERR_ILLEGAL_SEEK_TARGET:" +
                    " Object is read-only, or cannot seek to requested track or position" +
                    " (DMR response).");
                break;
            case CP_ERR_BAD_METADATA_RESPONSE:
                System.err.println("CP_ERR_BAD_METADATA_RESPONSE: Wrong metadata for object.");
                break;
            case CP_ERR_RESTRICTED_PARENT_RESPONSE:
                System.err.println("CP_ERR_RESTRICTED_PARENT_RESPONSE: Parent directory of object" +
                    " is read-only.");
                break;
            case CP_ERR_ILLEGAL_MIME_TYPE:
                System.err.println("CP_ERR_ILLEGAL_MIME_TYPE: MIME type not supported.");
                break;
            case CP_ERR_UNSUPPORTED_PLAY_SPEED:
                System.err.println("CP_ERR_UNSUPPORTED_PLAY_SPEED: Play speed not supported.");
                break;
            case CP_ERR_INVALID_INSTANCEID:
                System.err.println("CP_ERR_INVALID_INSTANCEID: InstanceID not supported");
                break;
            case CP_ERR_ACCESS_DENIED:
                System.err.println("CP_ERR_ACCESS_DENIED: No permission to access server/service.");
                break;
            // Any code not listed above still returns false, and its raw number is printed.
            default:
                System.err.println("Unknown return code: " + returnCode);
        }
        // The result depends only on this comparison, not on which case ran, so adding or removing
        // cases never changes the return value.
        return (returnCode == CP_ERR_NO_ERROR);
    }

    /**
     * Initializes the native layer of the NMC SDK.
     * @see #nativeExit()
     */
    public static native int nativeInit();

    /**
     * Exits the native layer of the NMC SDK.
     * @see #nativeInit()
     */
    public static native int nativeExit();

    /**
     * Enables state callbacks from the native layer.
     * @see #disableStateCallback()
     */
    public static native void enableStateCallback();

    /**
     * Disables state callbacks from the native layer.
     * @see #enableStateCallback()
     */
    public static native void disableStateCallback();

    /**
     * Registers an object to listen for state notifications.
     * @param tli the listener to register; null is ignored
     * @see #unregisterStateListener(tm_nmc_stateListenerInterface tli)
     * @see #stateListenerCallback(String serviceId, String stateName)
     */
    public static void registerStateListener(tm_nmc_stateListenerInterface tli) {
        // LinkedList accepts duplicates. A listener registered twice is called twice per
        // notification and needs two unregister calls to be removed.
        if (tli != null) {
            // Locking the list keeps this add from interleaving with the iteration in
            // stateListenerCallback, which would otherwise throw ConcurrentModificationException.
            synchronized (stateListeners) {
                stateListeners.add(tli);
            }
        }
    }

    /**
     * Unregisters an object from listening to state notifications.
     * @param tli the listener to unregister; null is ignored
     * @see #registerStateListener(tm_nmc_stateListenerInterface tli)
     */
    public static void unregisterStateListener(tm_nmc_stateListenerInterface tli) {
        if (tli != null) {
            synchronized (stateListeners) {
                // Only the first matching entry (by equals) is removed. A listener that was never
                // registered is silently ignored.
                stateListeners.remove(tli);
            }
        }
    }

    /**
     * Receives a callback for a state notification. The message is sent to
     * all objects currently registered with the registerStateListener function.
     * @param serviceId the service ID of the notification
     * @param stateName the state variable that has been updated
     */
    public static void stateListenerCallback(String serviceId, String stateName) {
        System.out.println("stateListenerCallback()");
        // The lock is held while every listener runs, so a slow listener blocks
        // registerStateListener and unregisterStateListener calls from other threads. A listener
        // must not register or unregister from inside stateCallback. The lock is reentrant, so
        // that change would reach the list mid-iteration and throw
        // ConcurrentModificationException.
        synchronized (stateListeners) {
            // The cast is unchecked because the list is raw. It holds only
            // tm_nmc_stateListenerInterface objects, since registerStateListener is the only
            // method that adds to it. An exception thrown by one listener stops delivery to the
            // listeners after it.
            for (tm_nmc_stateListenerInterface item : (LinkedList<tm_nmc_stateListenerInterface>) stateListeners) {
                // Listeners run in registration order, and each receives the same serviceId and
                // stateName.
                item.stateCallback(serviceId, stateName);
            }
        }
    }

}
