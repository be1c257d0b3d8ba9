/*
 * Checks that AreasByCountry, filled with two areas, returns both for a null country, Antarctica
 * first, which is the reverse of the order they were given in.
 */
package com.brilalor.datingapp.manager.location;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class AreasByCountryTest {

	private static Area area(String name, String code) {
		Area area = new Area();
		area.name = name;
		area.code = code;
		return area;
	}

	@Test
	public void areasWithoutACountryCodeAreKeptTogether() {
		AreasByCountry areas = new AreasByCountry();
		areas.copyAreasFrom(Arrays.asList(area("Open Sea", "sea"), area("Antarctica", "aq")));
		List<String> names = areas.forCountry(null).stream().map(Area::getName).collect(Collectors.toList());
		assertEquals(Arrays.asList("Antarctica", "Open Sea"), names);
	}
}
