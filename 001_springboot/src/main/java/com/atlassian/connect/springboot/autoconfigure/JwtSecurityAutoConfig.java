/*
 * Sets up Spring Security so that every request not on the ignore list must carry a JWT. The
 * pre-authenticated filter extracts the token and the shared JwtAuthenticationManager verifies it.
 * Ordering after ConnectAutoConfiguration lets the manager bean be injected.
 */
package com.atlassian.connect.springboot.autoconfigure;

import com.atlassian.connect.springboot.security.authentication.JwtAuthenticationManager;
import com.atlassian.connect.springboot.security.authentication.JwtPreAuthenticatedProcessingFilter;

import javax.annotation.Resource;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;

@Configuration
@AutoConfigureAfter(ConnectAutoConfiguration.class)
public class JwtSecurityAutoConfig extends WebSecurityConfigurerAdapter {
    @Resource
    private JwtAuthenticationManager jwtAuthenticationManager;

    protected void configure(HttpSecurity http) throws Exception {
        // The filter hands the jwt parameter to this manager for verification.
        final JwtPreAuthenticatedProcessingFilter jwtPreAuthenticatedProcessingFilter = new JwtPreAuthenticatedProcessingFilter();
        jwtPreAuthenticatedProcessingFilter.setAuthenticationManager(jwtAuthenticationManager);

        // Running before BasicAuthenticationFilter means the JWT is tried first. Any request left
        // without an authentication is refused at authorization. Security response headers are
        // turned off.
        http.addFilterBefore(jwtPreAuthenticatedProcessingFilter, BasicAuthenticationFilter.class)
                .authorizeRequests()
                .anyRequest()
                .authenticated()
                .and()
                .headers()
                .disable();

    }

    @Override
    public void configure(WebSecurity web) throws Exception {
        // These paths skip the security filter chain entirely, so no JWT is read or required. The
        // list is GET for connect, health and static resources, and POST under connect.
        web.ignoring().antMatchers(HttpMethod.GET,
                "/connect/**",
                "/health/**",
                "/css/**", "/js/**", "/images/**",
                "/**/favicon.ico"
        ).antMatchers(HttpMethod.POST,
                "/connect/**"
        );
    }
}
