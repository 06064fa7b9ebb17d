/*
 * Pairs a country name with its phone prefix for a spinner. toString returns the name, so an
 * adapter that calls toString shows only the name. createCountryList parses display strings into
 * these objects.
 */
package com.fenvilix.core.multidevice.features.registration.spinner;

import java.util.ArrayList;
import java.util.List;

public class CountryDTO {

  // Country Name
  String name = "";

  // Phone Prefix
  String prefix;

  public CountryDTO(String name, String prefix) {
    this.name = name;
    this.prefix = prefix;
  }

  public String getName() {
    return name;
  }

  public String getPrefix() {
    return prefix;
  }

  @Override
  public String toString() {
    return name;
  }

  // Each entry is expected as "Name (prefix)"
  public static List<CountryDTO> createCountryList(String countries[]) {
    List<CountryDTO> countryDTOs = new ArrayList<>();
    for (String country : countries) {
      int startPrefix = country.indexOf('(');
      int endPrefix = country.indexOf(')');
      // The name stops one character before '(' so the space is dropped. For "Spain (+34)",
      // startPrefix is 6, the name is "Spain" and the prefix is "+34". An entry with no '(' makes
      // the substring end -2 and throws StringIndexOutOfBoundsException.
      String countryName = country.substring(0, startPrefix-1);
      String countryPrefix = country.substring(startPrefix+1, endPrefix);
      countryDTOs.add(new CountryDTO(countryName, countryPrefix));
    }
    return countryDTOs;
  }

}
