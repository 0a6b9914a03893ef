/*
 * Plain holder of a file's name, size, format, data and locations plus a response code and
 * message, with every value kept as a String.
 */
package solnevio.com.voice.model;

public class FileResponse
{
	public String responseCode;
	public String responseMessage;
	public String fileUrl;
	public String fileName;
	public String fileSize;
	public String fileFormat;
	public String fileData;
	public String firstName;
	public String secondName;
	public String type;
	public String duration;
	public String firstLocation;
	public String secondLocation;
	public String imageWidth;
	public String imageHeight;
	public String localLocation;
}
