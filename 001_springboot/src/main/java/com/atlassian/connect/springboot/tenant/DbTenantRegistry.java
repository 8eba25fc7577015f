/*
 * Persists tenants as rows of AC_TENANTCONTEXT through a JdbcTemplate that afterPropertiesSet
 * builds on the injected DataSource, so register, unregister and get throw a NullPointerException
 * if called earlier. Registering inserts one row of ten string columns, unregistering deletes rows
 * by client key, and get reads a matching row back into a TenantContext wrapped in an Optional.
 */
package com.atlassian.connect.springboot.tenant;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Optional;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

public class DbTenantRegistry implements TenantRegistry, InitializingBean {
  private static final Logger log = LoggerFactory.getLogger(DbTenantRegistry.class);

  @Resource
  private DataSource dataSource;

  private JdbcTemplate jdbcTemplate;


  @Override
  public void register(TenantContext tenantContext) {
    // Entries line up index by index with the column list in the INSERT and with the types array;
    // reordering one without the others stores values under the wrong columns.
    Object[] values = new Object[]{tenantContext.getKey(),
        tenantContext.getClientKey(),
        tenantContext.getPublicKey(),
        tenantContext.getSharedSecret(),
        tenantContext.getServerVersion(),
        tenantContext.getPluginsVersion(),
        tenantContext.getBaseUrl(),
        tenantContext.getProductType(),
        tenantContext.getDescription(),
        tenantContext.getServiceEntitlementNumber()

    };
    // Every value is bound as VARCHAR, so a null getter result is stored as SQL NULL.
    int[] types = new int[]{Types.VARCHAR,
        Types.VARCHAR,
        Types.VARCHAR,
        Types.VARCHAR,
        Types.VARCHAR,
        Types.VARCHAR,
        Types.VARCHAR,
        Types.VARCHAR,
        Types.VARCHAR,
        Types.VARCHAR

    };
    int rowsInserted = jdbcTemplate.update("INSERT INTO AC_TENANTCONTEXT (KEY, CLIENTKEY, PUBLICKEY, SHAREDSECRET, SERVERVERSION, PLUGINSVERSION, BASEURL, PRODUCTTYPE, DESCRIPTION, SEN) VALUES (?,?,?,?,?,?,?,?,?,?)",
        values, types);
    log.info("Inserted {} row in database for tenant {}", rowsInserted, tenantContext.getClientKey());
  }

  @Override
  public void unregister(TenantContext tenantContext) {
    // Removes every row with the key and returns 0 rather than failing when none exists.
    int rowsUpdated = jdbcTemplate.update("DELETE FROM AC_TENANTCONTEXT WHERE CLIENTKEY = ?", new Object[]{tenantContext.getClientKey()});
    log.info("Removed {} row from database for tenant {}", rowsUpdated, tenantContext.getClientKey());
  }

  @Override
  public Optional<TenantContext> get(final String clientKey) {
    final TenantContext tenantContext = jdbcTemplate.query("SELECT * FROM AC_TENANTCONTEXT WHERE CLIENTKEY = ?", new Object[]{clientKey}, new ResultSetExtractor<TenantContext>() {
      @Override
      public TenantContext extractData(ResultSet resultSet) throws SQLException, DataAccessException {
        // Only the first row is read, so if several share the client key the rest are ignored;
        // when there is no row, null is returned and becomes an empty Optional.
        if (resultSet.next()) {
          log.info("Found tenantcontext for clientKey {}", clientKey);
          // JDBC column labels are case-insensitive, so "key" reads the KEY column; the arguments
          // follow the same order as the values written by register.
          return new TenantContext(
              resultSet.getString("key"),
              resultSet.getString("CLIENTKEY"),
              resultSet.getString("PUBLICKEY"),
              resultSet.getString("SHAREDSECRET"),
              resultSet.getString("SERVERVERSION"),
              resultSet.getString("PLUGINSVERSION"),
              resultSet.getString("BASEURL"),
              resultSet.getString("PRODUCTTYPE"),
              resultSet.getString("DESCRIPTION"),
              resultSet.getString("SEN"));
        }
        log.info("No tenantcontext found for clientKey {}", clientKey);
        return null;
      }
    });
    return Optional.ofNullable(tenantContext);
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    jdbcTemplate = new JdbcTemplate(dataSource);
  }
}
