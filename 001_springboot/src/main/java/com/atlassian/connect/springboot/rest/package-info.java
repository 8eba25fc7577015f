/**
 * Treats every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.atlassian.connect.springboot.rest;

import javax.annotation.ParametersAreNonnullByDefault;
