/*
 * Holds project, tag prefix, issue tracker and option flags; Lombok generates accessors whose
 * setters return this for chaining.
 */
package io.github.torbeno.tom.generic.configuration;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AllureConfig {
    private Long projectId;
    private String migrationTagPrefix;
    private Long issueTrackerId;
    private boolean newCfApi;
    private boolean allowedUsernameAsEmail;
    private boolean createOwner;
}
