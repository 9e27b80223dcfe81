/*
 * Three stages whose names AppHelper variant 18 lists in this order.
 */
package model

enum class Stage { INITIAL, RUNNING, DONE }
