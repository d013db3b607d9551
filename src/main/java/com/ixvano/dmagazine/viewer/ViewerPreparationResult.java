/*
 * Lists the possible outcomes of viewer preparation: OK and four others.
 */
package com.ixvano.dmagazine.viewer;

enum ViewerPreparationResult {
    OK,
    INVALID,
    ERROR,
    MASTER_KEY_ERROR,
    MAINTENANCE_ERROR,
}
