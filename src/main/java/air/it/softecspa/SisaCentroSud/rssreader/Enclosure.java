/*
 * Holds one media attachment's url, length and type, marks it as a thumbnail when its url contains
 * "thumb", and prints it back as an enclosure tag.
 */
package air.it.softecspa.SisaCentroSud.rssreader;

public class Enclosure {
	public String url;
	public String lenght;
	public String type;
	public boolean isThumb;
	
	public Enclosure(String url, String lenght, String type)
	{
		this.url = url;
		this.lenght = lenght;
		this.type = type;
		this.isThumb = url.contains("thumb");
	}
	
	@Override
	public String toString()
	{
		return "<enclosure url=\""+url+"\" lenght=\""+lenght+"\" type=\""+type+"\"/>";
	}

}
