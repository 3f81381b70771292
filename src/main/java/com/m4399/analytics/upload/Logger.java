package com.m4399.analytics.upload;

/** Same logger as logging.core.Logger under this package's name. */
public class Logger extends logging.core.Logger {
}
