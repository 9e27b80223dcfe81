/*
 * Three phases whose names AppHelper variant 1 lists in this order.
 */
package model

enum class Phase { BEFORE, DURING, AFTER }
