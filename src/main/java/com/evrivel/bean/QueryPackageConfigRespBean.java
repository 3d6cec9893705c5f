/*
 * Reply of the pack/queryPackageConfig call, kept whole: MainApplication hands it to the React app
 * as its initParams.
 */
package com.evrivel.bean;

import java.util.HashMap;

public class QueryPackageConfigRespBean extends HashMap<String, Object> {
}
