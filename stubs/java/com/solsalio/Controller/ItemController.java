/*
 * Stand-in for the solsalio app-exchange/ad SDK, an ad service that is not rebuilt: plain, it
 * shows no ads and fetches nothing.
 */
package com.solsalio.Controller;

public class ItemController {
}
