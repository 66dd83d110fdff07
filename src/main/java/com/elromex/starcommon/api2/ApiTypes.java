/*
 * Defines two enums, product types and push providers, whose constants each carry a public,
 * mutable display label set by their constructor.
 */
package com.elromex.starcommon.api2;

public interface ApiTypes {

    enum ProductType {
        STARFAX("StarFax"),
        STARPHONE("StarPhone");

        public String label;

        ProductType(String label) {
            this.label = label;
        }
    }

    enum PushProvider {
        APNs("APNs"),
        GCM("GCM"),
        FCM("FCM");
        public String label;

        PushProvider(String label) {
            this.label = label;
        }
    }
}
