// The framework parcelable that ICacheServiceCallback.onError carries; declared here because the
// aidl tool is not given the framework's own declarations.
package android.os;

parcelable Bundle;
