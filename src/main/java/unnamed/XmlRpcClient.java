package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs each XML-RPC call on its own thread and reports the outcome to the listener from that
 * thread. The method number selects the name in methodNames and, for numbers 0 to 7, default
 * parameters.
 */
public final class XmlRpcClient {
    /**
     * Set by cancel and cleared by whichever call completes next, whether it succeeds or fails.
     */
    public boolean ignoreResponse = false;
    /** Default parameter to push as getSupportedCarriers() method argument
     */
    private static final String defaultValue = UiResources.getString(301);
    /** Transport that performs the XML-RPC calls
     */
    public SoapClient transport;
    /** Address handed to the transport
     */
    private static final String endpoint = UiResources.getString(0) + "xml-rpc";
    
    
    /** Result of the last call
     */
    public Object result = null;
    
    /** XML-RPC method names, indexed by method number */
    private static final String[] methodNames = { 
            "sharefun.getSupportedCarriers",
            "sharefun.createAccount", 
            "sharefun.subscribe", 
            "sharefun.unsubscribe",
            
            "rssapi.createGroup",
            "rssapi.createFeed",
            "userprofile.getUserGroups",
            
            "user.requestKeyToRegisterEmail",
            "channel.shareChannel",
            "channel.subscribe",
            "channel.getSubscriptions",
            "channel.getNumberOfSubscriptions",
            "user.requestKeyToRegisterPhone",
            "user.register" ,
            
            "user.unregister",
            "user.getUserInfo",
            "user.changePassword",
            "user.requestKeyToAddPhone",
            "user.requestKeyToAddEmail",
            
            "user.addPhoneOrEmail",
            "user.removePhoneOrEmail",
            "channel.getNumberOfSubscriptions",
            "channel.getSubscriptions",
            "channel.subscribe",
            "channel.unsubscribe",
            "channel.getNumberOfChannels",
            
            "phone.getSupportedCountries",
            "channel.getChannels",
            
            "channel.getChannel",
            "phone.getSupportedCarriers",
            
            "channel.createChannel",
            
            "channel.removeChannel",
            
            "channel.updateChannel",
            "channel.reportAbuse",
            "channel.getNumberOfComments",
            "channel.getComments",
            "channel.postComment",
            "channel.removeComment",
            "channel.shareChannel",
            
            "channel.getPublicChannels",
            "member.getPermissions",
            "member.getMembers",
            "member.requestToJoin",
            "member.acceptRequestToJoin",
            "member.inviteMemberByLogin",
            "member.inviteMemberByEmail",
            "member.inviteMemberByPhone",
            "member.addMember",
            "member.removeMember",
            
            "item.getItems",
            "item.remove",
            "item.update",
            "item.ratePercent",
            "item.share",
            "item.comment",
            "item.markAbuse",
            "",
            "channel.getNumberOfPublicChannels",
            
            "item.getPublicItems",
            "item.getNumberOfPublicItems",
            "item.getNumberOfItems",
            
            "search.getCount",
            "search.search",
            
            "user.getUserType",
            "member.getNumberOfMembers",
            "channel.uploadThumbnail",
            "item.getItem",
            
            "member.getNumberOfJoinRequestsByOwner",
            "member.getJoinRequestsByOwner",
            "member.getNumberOfJoinRequestsByApplicant",
            "member.getJoinRequestsByApplicant",
            
            "user.getQuestion",
            "user.isUserExist",
            "user.resetPassword",
            
            "muvee.getStyles",
            "muvee.getStyle", 
            "muvee.processMuvee",
            "muvee.checkStatus", 
            
            "member.getNumberOfJoinRequestsByOwner",
            
            "seeqpod.search",
            "seeqpod.trackImport",
            "seeqpod.tracksImport",
            
            "category.getNumberOfCategories",
            "category.getCategories",
            "category.getCategory",
            "phone.getSupportedCountries",
            
            "user.getPhoneOrEmailInfo",
            "channel.getUserChannels",
            
            "user.getChallenge",
            "user.registerWithCAPTCHA",
            
            "item.getNumberOfComments",
            "item.getComments",
            "item.postComment",
            "item.removeComment",
            
            "channel.getTopChannels",
            "channel.getNumberOfTopChannels",
            
            "channel.getNumberOfUpdatedSubscriptionsByInterval",
            "channel.getUpdatedSubscriptionsByInterval",
            
            "item.getNumberOfUpdatedItemsByInterval",
            "item.getUpdatedItemsByInterval",
            
            "category.getNumberOfCategories",
            "category.getCategories",
            
            "channel.getNumberOfChannelsByCategory",
            "channel.getChannelsByCategory",
            
    };

    /** Default parameters for the methods that are called without any */
    private static Object getParams(XmlRpcClient client, int index) {
        Object params = null;
        // Numbers 0 to 7 get defaults; all others send no parameters. The arrays are filled with
        // null, so each of their elements goes out as null.
        switch (index) {
        case 0:
            // A single string, not an array, so it is sent as one parameter.
            params = getDefaultValue();
            break;
        case 1:
            params = new Object[4];
            break;
        case 2:
        case 3:
            params = new Object[3];
            break;
        case 4:
            params = new Object[6];
            break;
        case 5:
            params = new Object[2];
            break;
        case 6:
            params = new Object[2];
            break;
        case 7:
            params = new Object[6];
            break;
        default:
            params = null;
            break;
        }
        return params;
    }

    /** Listener that receives results and errors
     */
    private PagerListener listener;

    /** Creates new XmlRpcClient object
     * @param listener a PagerListener implementation, invoked
     * in the course of dispatching events
     */
    public XmlRpcClient(PagerListener listener) {
        // target of callbacks from this class
        this.listener = listener;

        transport = new SoapClient(endpoint);
    }

    /** Default value when first entering getSupportedCarriers */
    public static String getDefaultValue() {
        return defaultValue;
    }

    /** Calls a method without parameters in a new thread
     * @param methodIndex Method number
     */
    public final void callMethod(final int methodIndex) {
        // Numbers 61 and 62, search.getCount and search.search, go to a separate search service;
        // every other call goes to the endpoint. The address is set before the range check, so it
        // changes even when no call is made.
        if (methodIndex == 61 || methodIndex == 62) {
            transport.url = "http://rssapi.feedsearch.example/rsssearch/xmlrpc";
        } else {
            transport.url = endpoint;
        }
        // with no parameters
        if (methodIndex >= 0 && methodIndex < getMethodNames().length) {
            // An out-of-range number starts no thread and triggers no callback.
            new Thread() {
                private final int index;
                private final XmlRpcClient client;
    
                {
                    client = (XmlRpcClient.this);
                    index = methodIndex;
                }
                
                public final void run() {
                    Object params = XmlRpcClient.getParams(client, index);
                    client.handleResponse(params, XmlRpcClient.getMethodNames()[index], index);
                }
            }.start();
        }
    }

    /** Default method for performing XML-Rpc request
     * @param methodIndex Method number
     * @param param Method parameter
     *@exception NullPointerException if param is null
     */
    public final void callMethodWithParam(final int methodIndex, final Object param)
            throws NullPointerException {
        if (methodIndex == 61 || methodIndex == 62) {
            transport.url = "http://rssapi.feedsearch.example/rsssearch/xmlrpc";
        } else {
            transport.url = endpoint;
        }
        // with a parameter
        if (param == null) {
            // Thrown on the caller's thread before any thread starts, but after the address has
            // been changed.
            throw new NullPointerException("Param object must not be null");
            
        }
        if (methodIndex >= 0 && methodIndex < getMethodNames().length) {
            new Thread() {
                private final Object arg;
                private final int index;
                private final XmlRpcClient client;
    
                {
                    client = (XmlRpcClient.this);
                    arg = param;
                    index = methodIndex;
                }
                
                public final void run() {
                    client.handleResponse(arg, XmlRpcClient.getMethodNames()[index], index);
                }
            }.start();
        }
    }

    /** Base64 alphabet */
    public static final char[] base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();
    
    /** Sets the transport's authentication mode (SoapClient.authMode).
     * @param mode 0: signature headers, 1: WSSE token, 2: both
     */
    public final void setAuthMode(int mode) {
        transport.authMode = mode;
    }

    /** Performs the call and passes the result or error to the listener
     * @param params Response's parameter object
     * @param methodName Response's method name
     * @param methodIndex Response's method number
     */
    public final void handleResponse(Object params, String methodName,
            int methodIndex) {
        try {
            Vector paramVector = new Vector();
            // Null sends no parameters; an Object[] sends one parameter per element; any other
            // object, including a Vector, is sent as a single parameter.
            if (params != null) {
                if (params instanceof Object[]) {
                    Object[] paramsArray = (Object[]) params;
                    for (int i = 0; i < paramsArray.length; i++) {
                        paramVector.addElement(paramsArray[i]);
                    }
                } else {
                    paramVector.addElement(params);
                }
            }

            // The result is stored before the cancel check, so a cancelled call still overwrites
            // the result field.
            result = transport.invoke(methodName, paramVector);

            // The flag is not tied to one call: it suppresses only the next completion, and the
            // listener is not called.
            if (ignoreResponse) {
                ignoreResponse = false;
                return;
            }

            // Any Hashtable result holding a faultString or faultCode key is treated as a fault,
            // whatever method was called.
            if (result instanceof Hashtable) {
                Hashtable htResult = (Hashtable) result;
                // faults come back as a Hashtable
                if (htResult.containsKey("faultString")
                        || htResult.containsKey("faultCode")) {
                    listener.onRecord(methodIndex, htResult);
                    listener.refresh();
                    return;
                }
            }
            // Unlike faults and errors, a normal result is not followed by refresh.
            listener.onResult(methodIndex, result);
        } catch (Exception e) {
            // A cancelled call's failure is ignored too, and clears the flag.
            if (ignoreResponse) {
                ignoreResponse = false;
                return;
            }
            // The listener receives only the exception's toString text.
            listener.onError(methodIndex, e.toString());
            listener.refresh();
        }
    }

    /** Transforms payload to a Hashtable array
     * @param vector Vector containing all the payload
     *@return table Hashtable array representation of payload
     */
    public static Hashtable[] toHashtables(Vector vector) {
        // Every element must be a Hashtable, or a ClassCastException is thrown; an empty Vector
        // gives an empty array.
        Hashtable[] table = new Hashtable[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            table[i] = (Hashtable) vector.elementAt(i);
        }
        return table;
    }

    /** Makes the next response be ignored
     */
    public final void cancel() {
        // Neither the thread nor the request is stopped; only the listener calls of the next
        // completion are suppressed.
        ignoreResponse = true;
    }

    /**
     * Encrypts the text with the key and returns it Base64-encoded.
     * @param text the text
     * @param key the key
     * @return the encrypted, Base64-encoded text
     */
    public static String encrypt(String text, String key) {
        return StringCipher.encrypt(text,key);
    }

    /**
     * 
     * Encodes the data as Base64.
     * 
     * @param data
     *            data needs encode
     * @return the encoded data
     */
    public static String encodeBase64(byte[] data) {
        // Output has a CRLF after every 60 characters (45 input bytes), so 45 bytes encode to 60
        // characters plus a trailing CRLF.
        return encodeBase64Buffer(data, 0, data.length, null).toString();
    }

    /** Encodes bytes into their Base64 representation
     * @param data the data to be encoded
     * @param offset the offset where the data starts
     * @param len the length of the data to be encoded
     * @param sb the StringBuffer to be appended to
     * @return the StringBuffer
     */
    private static StringBuffer encodeBase64Buffer(byte[] data, int offset,
            int len, StringBuffer sb) {
        if (sb == null)
            // allocate a new StringBuffer
            sb = new StringBuffer(data.length * 3 / 2);

        // With offset 0, whole groups are taken while three bytes remain: for len 8, groups start
        // at 0 and 3, leaving two bytes at 6.
        int end = len - 3;
        int i = offset;
        int n = 0;

        // encode three bytes at a time
        while (i <= end) {
            // Masking with 0xff stops sign extension: byte -1 becomes 255, not -1.
            int d = ((((int) data[i]) & 0x0ff) << 16)
                    | ((((int) data[i + 1]) & 0x0ff) << 8)
                    | (((int) data[i + 2]) & 0x0ff);

            sb.append(base64Alphabet[(d >> 18) & 63]);
            sb.append(base64Alphabet[(d >> 12) & 63]);
            sb.append(base64Alphabet[(d >> 6) & 63]);
            sb.append(base64Alphabet[d & 63]);

            i += 3;

            // n counts groups on the current line; the break follows the 15th group.
            if (n++ >= 14) {
                n = 0;
                sb.append("\r\n");
            }
        }

        // Two bytes left: three characters and one '=', so "Ma" encodes as "TWE=".
        if (i == offset + len - 2) {
            int d = ((((int) data[i]) & 0x0ff) << 16)
                    | ((((int) data[i + 1]) & 255) << 8);

            sb.append(base64Alphabet[(d >> 18) & 63]);
            sb.append(base64Alphabet[(d >> 12) & 63]);
            sb.append(base64Alphabet[(d >> 6) & 63]);
            sb.append("=");
        } else if (i == offset + len - 1) {
            // One byte left: two characters and "==", so "M" encodes as "TQ==".
            int d = (((int) data[i]) & 0x0ff) << 16;

            sb.append(base64Alphabet[(d >> 18) & 63]);
            sb.append(base64Alphabet[(d >> 12) & 63]);
            sb.append("==");
        }

        return sb;
    }

	/**
	 * Returns the shared array itself; changing an element renames that method for every caller.
	 */
	public static String[] getMethodNames() {
		return methodNames;
	}
}
