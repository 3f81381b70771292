// Stand-in for the GeTui push SDK (com.igexin.sdk), which no registry serves: a notification message
// (the stand-in posts no notifications, so none is ever delivered).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
