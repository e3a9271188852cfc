// Stand-in for ReKotlin (org.rekotlin, not served from Maven Central): what a store holds.
package org.rekotlin

interface StateType
