/*
 * Starts Spring by scanning the utils package and checks the version that VersionInfo reports.
 */
package org.cyberix.portal.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Objects;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class VersionInfoTest {

    @Test
    void springContextGivesEnvironmentVersionOrDefaultOutsideJar() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("org.cyberix.portal.utils")) {
            // If the environment variable named by DOCKER_VERSION is unset, getenv returns null
            // and the test expects DEFAULT_VERSION instead.
            String expected = Objects.requireNonNullElse(System.getenv(VersionInfo.DOCKER_VERSION), VersionInfo.DEFAULT_VERSION);
            assertEquals(expected, context.getBean(VersionInfo.class).getVersion());
        }
    }
}
