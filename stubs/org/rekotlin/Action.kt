// Stand-in for ReKotlin (org.rekotlin, not served from Maven Central): what a store dispatches.
package org.rekotlin

interface Action
