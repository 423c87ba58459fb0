/*
 * Host and port pair, defaulting to an empty string and zero.
 */
package com.alvevex.pomelopush

class RespHost(
    var host: String = "",
    var port: Long = 0,
) {

}
