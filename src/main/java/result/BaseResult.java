/*
 * Holds the raw SDK response shared by result types extending it.
 */
package result;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

public class BaseResult {

	protected SdkCommonResponse response;
	
}
