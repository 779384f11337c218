package PriveRel;

/**
 * Marks shapes with a meaningful length between their ends.
 */
interface Distancable {
}
