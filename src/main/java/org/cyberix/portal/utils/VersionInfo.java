/*
 * Supplies the application version, resolved once per instance: the jar manifest's implementation
 * version, else the IMPLEMENTATION_VERSION environment variable, else the fixed default.
 */
package org.cyberix.portal.utils;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class VersionInfo {

    public static final String DOCKER_VERSION = "IMPLEMENTATION_VERSION";
    public static final String DEFAULT_VERSION = "1.28";
    /**
     * getPackage may return null, so each step is wrapped in Optional.
     */
    private final String version = Optional.ofNullable(VersionInfo.class.getPackage())
        .map(Package::getImplementationVersion)
        .orElseGet(() -> Optional.ofNullable(System.getenv(DOCKER_VERSION))
            .orElse(DEFAULT_VERSION));

    public VersionInfo() {
    }

    public String getVersion() {
        return this.version;
    }

}
