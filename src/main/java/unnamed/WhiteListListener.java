package unnamed;

/**
 * Receives the answer of a WhiteListLoader HTTP request.
 */
public interface WhiteListListener {

	/**
	 * The request finished: body holds the bytes read (null on failure), error the failure text
	 * (null on success) and text the address that was asked.
	 */
	void onWhiteListResponse(int requestId, byte[] body, String error, String text);
}
