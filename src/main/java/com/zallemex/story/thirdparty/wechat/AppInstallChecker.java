package com.zallemex.story.thirdparty.wechat;

/**
 * The same checks as thirdparty.util.AppInstallChecker, under the name its importers use.
 */
public class AppInstallChecker extends com.zallemex.story.thirdparty.util.AppInstallChecker {
}
