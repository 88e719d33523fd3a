// Stand-in for Fabric's Kit: a Fabric service such as Crashlytics.
package io.fabric.sdk.android;

public abstract class Kit {
}
