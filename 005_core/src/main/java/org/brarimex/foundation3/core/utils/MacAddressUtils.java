package org.brarimex.foundation3.core.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to fetch the mac address of a machine.
 * 
 */
public class MacAddressUtils {
  private static final Logger _logger = LoggerFactory
      .getLogger(MacAddressUtils.class);

  private static final String DASH = "-"; //$NON-NLS-1$
  
  private static final String HEX_FOMRATTER = "%02X%s"; //$NON-NLS-1$
  
  /**
   * Get the mac address of a machine. Returns null if the mac address is not
   * found.
   * 
   * @return mac address.
   */
  public static String getMacAddress() {
    StringBuffer addressBuffer = new StringBuffer();
    try {
      InetAddress address = InetAddress.getLocalHost();
      NetworkInterface networkInterface = NetworkInterface
          .getByInetAddress(address);
      // This is null when no interface carries the resolved local host address.
      if (networkInterface == null) {
        _logger.info(Messages.getString("MacAddressUtils.3")); //$NON-NLS-1$
        return null;
      }

      byte[] addressBytes = networkInterface.getHardwareAddress();

      if (addressBytes == null) {
        _logger.info(Messages.getString("MacAddressUtils.2")); //$NON-NLS-1$
        return null;
      }

      // Each byte becomes two uppercase hex digits, with a dash between bytes but not after the
      // last. For example, bytes 0x00, 0x1A, 0xFF give "00-1A-FF". Negative bytes format as
      // unsigned.
      for (int i = 0; i < addressBytes.length; i++) {
        addressBuffer.append(
            String.format(HEX_FOMRATTER,
                addressBytes[i],
                (i < addressBytes.length - 1) ? DASH : "")); //$NON-NLS-1$
      }
    } catch (Exception e) {
      // Any failure is rethrown unchecked, including an unresolvable local host name. Null is
      // returned only when there is no interface or no hardware address.
      throw new RuntimeException(e);
    }

    return addressBuffer.toString();
  }
}
