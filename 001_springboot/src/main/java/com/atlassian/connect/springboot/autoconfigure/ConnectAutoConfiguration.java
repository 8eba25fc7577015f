/*
 * Wires the add-on's Spring beans and runs after data source auto-configuration, so the DataSource
 * conditions below can see whether a data source exists. Exactly one TenantRegistry is created: a
 * database-backed one with Liquibase migrations when a DataSource bean exists, otherwise a
 * file-based one. The chosen registry is injected back into this class and handed to the JWT
 * authentication manager, which looks tenants up by issuer for incoming requests. The RestTemplate
 * signs outgoing calls with JWT through its interceptor.
 */
package com.atlassian.connect.springboot.autoconfigure;

import com.atlassian.connect.springboot.rest.JwtRequestInterceptor;
import com.atlassian.connect.springboot.security.authentication.JwtAuthenticationManager;
import com.atlassian.connect.springboot.service.ServiceController;
import com.atlassian.connect.springboot.service.scopeprovider.DefaultDescriptorScopes;
import com.atlassian.connect.springboot.tenant.DbTenantRegistry;
import com.atlassian.connect.springboot.tenant.FileTenantRegistry;
import com.atlassian.connect.springboot.tenant.TenantRegistry;
import com.google.common.collect.ImmutableList;

import javax.annotation.Resource;
import javax.sql.DataSource;

import liquibase.integration.spring.SpringLiquibase;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
@AutoConfigureAfter(DataSourceAutoConfiguration.class)
public class ConnectAutoConfiguration {

    /**
     * Spring fills this with whichever of the two registry beans below matched its condition, and
     * authenticationManager passes it on.
     */
    @Resource
    TenantRegistry tenantRegistry;

    @Bean
    public JwtAuthenticationManager authenticationManager() {
        return new JwtAuthenticationManager(tenantRegistry);
    }

    @Bean
    public ServiceController serviceController() {
        return new ServiceController();
    }

    @Bean
    @ConditionalOnMissingBean(DataSource.class)
    public TenantRegistry fileBasedTenantRegistry() {
        return new FileTenantRegistry();
    }

    @Bean
    @ConditionalOnBean(DataSource.class)
    public TenantRegistry dbTenantRegistry() {
        return new DbTenantRegistry();
    }

    @Bean
    @ConditionalOnBean(DataSource.class)
    public SpringLiquibase liquibaseSetup(DataSource dataSource) {
        final SpringLiquibase springLiquibase = new SpringLiquibase();

        springLiquibase.setDataSource(dataSource);
        // Changes are read from the classpath, so the changelog file must ship inside the
        // application.
        springLiquibase.setChangeLog("classpath:liquibase/db-changelog.xml");
        return springLiquibase;
    }

    @Bean
    public DefaultDescriptorScopes defaultDescriptorScopes() {
        return new DefaultDescriptorScopes();
    }

    @Bean
    @ConditionalOnMissingBean(RestTemplate.class)
    public RestTemplate restTemplate() {
        RestTemplate restTemplate = new RestTemplate();

        restTemplate.setInterceptors(ImmutableList.of(new JwtRequestInterceptor()));
        return restTemplate;
    }
}
