package example.addon;

import com.atlassian.connect.springboot.tenant.TenantRequestContextHolder;

import javax.annotation.Resource;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * The shortest add-on: the library serves its descriptor and lifecycle, this class one call back to the host.
 */
@SpringBootApplication
@RestController
public class AddonApplication {
    @Resource
    private RestTemplate restTemplate;

    public static void main(String[] args) {
        SpringApplication.run(AddonApplication.class, args);
    }

    /**
     * Calls the current tenant's host at its base URL plus path, signed with JWT, and returns the answer.
     */
    @GetMapping("/host")
    public String host(@RequestParam(defaultValue = "") String path) {
        String baseUrl = TenantRequestContextHolder.getContext().orElseThrow().getTenantContext().getBaseUrl();
        return restTemplate.getForObject(baseUrl + path, String.class);
    }
}
