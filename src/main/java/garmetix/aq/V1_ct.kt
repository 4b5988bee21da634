/*
 * Holds category text: a label for all apps and games, two multi-line category lists, and a shared
 * mutable string set that starts empty.
 */
package garmetix.aq

var cs: MutableSet<String> = mutableSetOf()

val allc = "All Apps & Games"

/**
 * Names on one line are separated by three spaces and lines by newlines; some names end in one or
 * two hyphens, which stay part of the text.
 */
val cata = "Tools   Personalization-   Libraries & Demo--" +
					"\nCommunication   Social" +
					"\nMaps & Navigation   Travel & Local   Events--" +
					"\nAuto & Vehicles-   House & Home-" +
					"\nNews & Magazines   Weather   Sports-" +
					"\nShopping   Food & Drink-" +
					"\nBusiness   Finance" +
					"\nBooks & Reference   Education   Comics--" +
					"\nHealth & Fitness   Medical-   Beauty--" +
					"\nProductivity   Art & Design-   Photography-" +
					"\nEntertainment   Music & Audio   Video" +
					"\nParenting-   Dating-   Lifestyle-"

val catg = "Action   Adventure   Role Playing   Strategy" +
					 "\nSimulation   Racing   Sports Games--" +
					 "\nCasual   Arcade   Casino--   Music--" +
					 "\nBoard-   Card-" +
					 "\nEducational-   Puzzle-   Word--   Trivia--"
