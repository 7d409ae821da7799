/*
 * Backs a RecyclerView list of download choices, one Link per row, each identified by its quality
 * string such as "HD", "SD", "audio" or "watch". setLinks fills the list. After that, the update
 * and remove methods find rows by that quality string, change the Link's URL or size or drop it,
 * and notify only the changed row where they can. Each ViewHolder draws a row as loading while its
 * URL is empty and picks the title and icon from the quality and purchase state. It posts the
 * clicked Link to one MutableLiveData that the adapter shares with every holder and exposes
 * through getLiveData.
 */
package com.elvolio.savevideofb.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.elvolio.savevideofb.model.Link;
import com.elvolio.savevideofb.util.AppPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class QualityAdapter extends RecyclerView.Adapter
		<QualityAdapter.ViewHolder>
{
	private final ArrayList<Link> listLink = new ArrayList();
	private final MutableLiveData<Object> clickEvents = new MutableLiveData();

	/**
	 * Yields the same clickEvents instance on every call, so observers of getLiveData see what
	 * holders post.
	 */
	private final Lazy<MutableLiveData<Object>> liveDataLazy = LazyKt.lazy(() -> clickEvents);

	/**
	 * Read-only view of the click stream; each value is the Link of the tapped row.
	 */
	public final LiveData<Object> getLiveData()
	{
		return (LiveData<Object>)this.liveDataLazy.getValue();
	}

	public QualityAdapter()
	{
	}

	@Override
	public QualityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quality, parent, false);
		// Every holder gets the one shared clickEvents object, so all rows feed a single stream.
		return new QualityAdapter.ViewHolder(view, this.clickEvents);
	}

	@Override
	public void onBindViewHolder(QualityAdapter.ViewHolder holder, int position)
	{
		Object linkObject = this.listLink.get(position);
		holder.bind((Link)linkObject);
	}

	public final void removeAudioLink()
	{
		if (!this.listLink.isEmpty())
		{
			Iterator item = this.listLink.iterator();
			while (item.hasNext())
			{
				// Only the first "audio" row is removed; break ends the scan right after the
				// iterator removal, and a full rebind follows.
				if (Objects.equals(((Link)item.next()).getQuality(), "audio"))
				{
					item.remove();
					this.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	public final void removeHdLink()
	{
		if (!this.listLink.isEmpty())
		{
			Iterator item = this.listLink.iterator();
			while (item.hasNext())
			{
				// Same as removeAudioLink, but for the first "HD" row.
				if (Objects.equals(((Link)item.next()).getQuality(), "HD"))
				{
					item.remove();
					this.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	public final void updateLink(Link link, boolean isLogin)
	{
		int size = this.listLink.size();
		// The size check keeps the do-while from reading index 0 of an empty list.
		if (size > 0)
		{
			int index = 0;
			do
			{
				// Only the first row whose quality matches is replaced; a Link with no matching
				// row is dropped.
				if (Objects.equals(this.listLink.get(index).getQuality(), link.getQuality()))
				{
					// A logged-in user keeps the existing SD link
					if (isLogin && Objects.equals(link.getQuality(), "SD"))
					{
						break;
					}
					this.listLink.set(index, link);
					this.notifyItemChanged(index);
					break;
				}
				++index;
			} while (index < size);
		}
	}

	public final void updateWatchLink(String linkVideo)
	{
		int size = this.listLink.size();
		if (size > 0)
		{
			int index = 0;
			do
			{
				// There is no break here: every "watch" row and every "SD" row gets the URL, with
				// the Link mutated in place and each of those rows rebound.
				if (Objects.equals(this.listLink.get(index).getQuality(), "watch") || Objects.equals(this.listLink.get(index).getQuality(), "SD"))
				{
					this.listLink.get(index).setUrl(linkVideo);
					this.notifyItemChanged(index);
				}
				++index;
			} while (index < size);
		}
	}

	public final void updateLinkVideo(String quality, String linkVideo)
	{
		int size = this.listLink.size();
		if (size > 0)
		{
			int index = 0;
			do
			{
				// First match only; the Link already in the list is mutated, and an unknown
				// quality changes nothing.
				if (Objects.equals(this.listLink.get(index).getQuality(), quality))
				{
					this.listLink.get(index).setUrl(linkVideo);
					this.notifyItemChanged(index);
					break;
				}
				++index;
			} while (index < size);
		}
	}

	public final void updateLinkSize(String quality, String size)
	{
		int linkCount = this.listLink.size();
		if (linkCount > 0)
		{
			int index = 0;
			do
			{
				if (Objects.equals(this.listLink.get(index).getQuality(), quality))
				{
					// The size string is shown as is, except "-1", which setSizeText renders as a
					// placeholder.
					this.listLink.get(index).setSize(size);
					this.notifyItemChanged(index);
					break;
				}
				++index;
			} while (index < linkCount);
		}
	}

	public final void setLinks(List<Link> list)
	{
		this.listLink.clear();
		this.listLink.addAll(list);
		// Requires a non-empty list, since its last element is read; that element's URL goes into
		// the first "watch" row, so a list ending in an SD link with URL u gives the watch row u.
		this.updateLinkVideo("watch", ((Link)list.get(list.size() - 1)).getUrl());
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return this.listLink.size();
	}

	/**
	 * Holds one row view and the adapter's shared click stream; bind sets the row's state again
	 * each time, because holders are recycled between links.
	 */
	public static final class ViewHolder extends RecyclerView.ViewHolder
	{
		private final MutableLiveData<Object> clickEvents;

		public final void bind(final Link link)
		{
            View it = this.itemView;
			// An empty URL means the link is not ready yet, so the row is disabled, dimmed to 0.6
			// alpha and shows the spinner instead of the icon.
			if (link.getUrl().length() > 0)
			{
				it.setEnabled(true);
				View root = this.getItemView();
                root.findViewById(ViewIds.txtTitle).setAlpha(1.0F);
				root = this.getItemView();
                root.findViewById(ViewIds.loadingSpinner).setVisibility(View.INVISIBLE);
				root = this.getItemView();
                root.findViewById(ViewIds.imgQuality).setVisibility(View.VISIBLE);
			}
			else
			{
				it.setEnabled(false);
				View root = this.getItemView();
				root.findViewById(ViewIds.txtTitle).setAlpha(0.6F);
				root = this.getItemView();
				root.findViewById(ViewIds.loadingSpinner).setVisibility(View.VISIBLE);
				root = this.getItemView();
                root.findViewById(ViewIds.imgQuality).setVisibility(View.INVISIBLE);
			}

            String quality = link.getQuality();
			// Each case re-checks with equals because unequal strings can share a hash. A quality
			// matching no case keeps the title, size text and icon that the recycled view last
			// showed, while the enabled state above still applies.
			switch (quality.hashCode())
			{
				case 2300:
					if (quality.equals("HD"))
					{
						this.setSizeText(link.getSize());
						View root = this.getItemView();
                        TextView titleView = (TextView)root.findViewById(ViewIds.txtTitle);
						String format = this.itemView.getContext().getString(R.string.download_video);
						// The format string receives the quality as its only argument.
						String title = String.format(format, Arrays.copyOf(new Object[] {link.getQuality()}, 1));
						titleView.setText((CharSequence)title);
						// For HD the second test is false, so the premium icon shows unless the
						// user has purchased.
						if (AppPreferences.Companion.isPurchased() || !Objects.equals(link.getQuality(), "HD"))
						{
							Glide.with(this.itemView.getContext()).load(R.drawable.ic_download).into((ImageView)this.getItemView().findViewById(ViewIds.imgQuality));
							break;
						}

						Glide.with(this.itemView.getContext()).load(R.drawable.ic_premium).into((ImageView)this.getItemView().findViewById(ViewIds.imgQuality));
						break;
					}
					break;
				case 2641:
					if (quality.equals("SD"))
					{
						this.setSizeText(link.getSize());
						View root = this.getItemView();
                        TextView titleView = (TextView)root.findViewById(ViewIds.txtTitle);
						String format = this.itemView.getContext().getString(R.string.download_video);
						String title = String.format(format, Arrays.copyOf(new Object[] {link.getQuality()}, 1));
						titleView.setText((CharSequence)title);
						// For SD the second test is true, so the download icon shows whatever the
						// purchase state.
						if (AppPreferences.Companion.isPurchased() || !Objects.equals(link.getQuality(), "HD"))
						{
							Glide.with(this.itemView.getContext()).load(R.drawable.ic_download).into((ImageView)this.getItemView().findViewById(ViewIds.imgQuality));
							break;
						}

						Glide.with(this.itemView.getContext()).load(R.drawable.ic_premium).into((ImageView)this.getItemView().findViewById(ViewIds.imgQuality));
						break;
					}
					break;
				case 93166550:
					if (quality.equals("audio"))
					{
						this.setSizeText(link.getSize());
						View root = this.getItemView();
                        ((TextView)root.findViewById(ViewIds.txtTitle)).setText((CharSequence) this.itemView.getContext().getString(R.string.download_audio));
						if (AppPreferences.Companion.isPurchased())
						{
							Glide.with(this.itemView.getContext()).load(R.drawable.ic_audio).into((ImageView)this.getItemView().findViewById(ViewIds.imgQuality));
						}
						else
						{
							Glide.with(this.itemView.getContext()).load(R.drawable.ic_premium).into((ImageView)this.getItemView().findViewById(ViewIds.imgQuality));
						}
						break;
					}
					break;
				case 112903375:
					if (quality.equals("watch"))
					{
						// The watch row is forced enabled and fully opaque even while its URL is
						// empty, and it hides the size text and spinner.
						this.itemView.setEnabled(true);
						View root = this.getItemView();
                        root.findViewById(ViewIds.txtTitle).setAlpha(1.0F);
						this.itemView.setAlpha(1.0F);
						root = this.getItemView();
                        root.findViewById(ViewIds.txtSize).setVisibility(View.INVISIBLE);
						root = this.getItemView();
                        root.findViewById(ViewIds.loadingSpinner).setVisibility(View.INVISIBLE);
						root = this.getItemView();
						root.findViewById(ViewIds.imgQuality).setVisibility(View.VISIBLE);
						root = this.getItemView();
                        ((TextView)root.findViewById(ViewIds.txtTitle)).setText((CharSequence) this.itemView.getContext().getString(R.string.watch_video_now));
						Glide.with(this.itemView.getContext()).load(R.drawable.ic_watch_video_now).into((ImageView)this.getItemView().findViewById(ViewIds.imgQuality));
                        break;
                    }
            }

            // Replaced on every bind, so a click posts the Link now bound rather than one from an
            // earlier position.
            this.itemView.setOnClickListener((view) -> {
                        this.clickEvents.setValue((Object)link);
                    }
            );
		}

		private final void setSizeText(String text)
		{
            View root = this.getItemView();
			// a holder that showed the watch row shows sizes again
			root.findViewById(ViewIds.txtSize).setVisibility(View.VISIBLE);
			// "-1" stands for a size that is not known yet
			((TextView) root.findViewById(ViewIds.txtSize)).setText((CharSequence)(Objects.equals(text, "-1") ? "... MB" : text));
		}

		public View getItemView()
		{
			return this.itemView;
		}

		public ViewHolder(View view, MutableLiveData<Object> listenEventClick)
		{
			super(view);
			this.clickEvents = listenEventClick;
		}
	}
}
