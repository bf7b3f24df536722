package org.brirelia.domain;

/**
 * A train the user looked at (BaseApplication.trains, BaseApplication.screen).
 */
public class TrainInfo {
}
