/*
 * Implemented by pages that load their content on request.
 */
package com.application.zomato.main;

public interface PageLoader {

    void loadPage();
}
