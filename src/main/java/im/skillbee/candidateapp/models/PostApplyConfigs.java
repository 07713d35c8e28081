/*
 * Keeps only the country list of that config; countries is null when the key is absent.
 */
package im.skillbee.candidateapp.models;

import java.util.List;

/** Remote Config post_apply_configs_prescreening / post_apply_config_v2. */
public class PostApplyConfigs {
    private List<Country> countries;

    public List<Country> getCountries() {
        return countries;
    }
}
