/*
 * The get_packages answer: a list of package names and the key that setPackages sends back as
 * sync_key.
 */
package com.brabelor.http.api;

import java.util.List;

public class ResGetPackages extends BaseResult {
    // packages whose install state the server wants, in mask order
    private List<String> packageNames;
    // sync key to send back with the mask
    private String packageKey;

    public List<String> getPackageNames() {
        return packageNames;
    }

    public String getPackageKey() {
        return packageKey;
    }
}
