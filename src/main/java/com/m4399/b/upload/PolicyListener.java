package com.m4399.b.upload;

import com.m4399.analytics.model.Policy;

/**
 * Told when PolicyManager applies a newer policy.
 */
public interface PolicyListener {
    void onPolicyChanged(Policy policy);
}
