package app.port.command

/**
 * Utility for building broadcast command packets.
 */
class BroadcastPackets {
  companion object {
    /**
     * The underlying builder used to construct the broadcast packet.
     */
    val builder = Builder()
  }

  class Builder {
    /**
     * Builds a broadcast packet with the given version.
     *
     * The packet structure:
     * - First 9 bytes: STR_BCAST
     * - Next 7 bytes: NUL (0x00)
     * - Next: "RQ" followed by the version, padded with NUL (0x00) to 8 bytes
     * - Remaining 4 bytes: 0x00, 0x1C, 0x64, 0x31
     *
     * @param version The version string (dot-separated numbers, at least two parts)
     * @return A list of bytes representing the broadcast packet
     * @throws IllegalArgumentException if the version is not dot-separated numbers
     */
    fun buildPacket(version: String): List<Byte> {
      // Needs at least two numeric parts, such as "1.0"; inputs like "1" or "1.a" throw.
      val regex = Regex("^[0-9]+(\\.[0-9]+)+\$")
      if (!regex.matches(version)) throw IllegalArgumentException()

      val packet = mutableListOf<Byte>()
      packet.addAll("STR_BCAST".toByteArray(Charsets.UTF_8).asList())
      // 10..16 gives seven iterations, so the leading field takes 16 bytes (9 + 7).
      for (i in 10..16) {
        packet.add(0)
      }
      val rq = "RQ$version"
      packet.addAll(rq.toByteArray().asList())
      // Pads "RQ" plus the version to 8 bytes. For example, "RQ1.0" is 5 bytes and gets 3 NULs,
      // while a string of 8 bytes or more gets none.
      for (i in (1 + rq.length)..8) {
        packet.add(0)
      }
      packet.addAll(listOf<Byte>(0, 0x1C, 0x64, 0x31))
      return packet
    }
  }
}
