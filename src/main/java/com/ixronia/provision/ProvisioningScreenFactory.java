package com.ixronia.provision;

/**
 * Factory of the provisioning screens, registered with CoreServiceLocator.
 */
public interface ProvisioningScreenFactory {
}
