/*
 * Holds the Twitter consumer key and consumer secret as public static constants.
 */
package org.brirelia.twitter;

public class Constants {
	public final static String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
}
