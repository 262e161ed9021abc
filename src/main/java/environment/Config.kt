/*
 * An empty class: its instances carry no state and no behavior.
 */
package environment

class Config
