/*
 * Four log levels; AppHelper variant 19 lists their names in this order.
 */
package model

enum class Level { DEBUG, INFO, WARNING, ERROR }
