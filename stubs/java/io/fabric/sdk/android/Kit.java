// Stand-in for Fabric's Kit (Fabric is not served): a part handed to Fabric.Builder.kits.
package io.fabric.sdk.android;

public abstract class Kit {
}
