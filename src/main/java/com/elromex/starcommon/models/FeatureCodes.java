package com.elromex.starcommon.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The customer's feature codes, read from the "entity" list. Unknown JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureCodes {

    /**
     * Null when the response has no "entity" property; nothing here turns that into an empty list.
     */
    private List<Feature> entity;

    public List<Feature> getEntity() {
        return entity;
    }

    /**
     * A feature name and the code that dials it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Feature {

        /**
         * Each stays null when its item lacks it.
         */
        private String feature;
        private String code;

        public String getFeature() {
            return feature;
        }

        public String getCode() {
            return code;
        }
    }
}
