/*
 * Callback for ServiceProvider results, given the request's service name or URL, its parameters
 * and the answer text.
 */
package com.braberex.system;

import com.braberex.std.Hash;

public interface ServiceProviderListener
{
	public void serviceAnswerReceived(String serviceName,Hash<String> parameters,String result);
	public void urlAnswerReceived(String url,Hash<String> parameters,String result);

}
