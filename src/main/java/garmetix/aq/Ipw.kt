/*
 * Five nullable fields, each publicly readable but settable only inside Ipw.
 */
package garmetix.aq

class Ipw {
  var country: String? = null
    private set
  var country_code: String? = null
    private set
  var message: String? = null
    private set
  var region_code: String? = null
    private set
  var success: Boolean? = null
    private set
}
